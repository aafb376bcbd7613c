package ejbhost;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.ejb.SessionContext;

/**
 * Part of the host stand-in for the EJB 2 application server: an EJB home. A bean is made, given
 * setSessionContext and the ejbCreate(...) of create's parameters; create returns an object of the
 * home's remote or local interface that hands each call to the bean's method of the same name.
 * A create with parameters (a stateful bean) makes its own bean; a plain create (a stateless one)
 * serves each call from a pool of beans.
 */
final class BeanHome implements InvocationHandler {

    private final Class<?> beanClass;
    private final Queue<Object> idle = new ConcurrentLinkedQueue<Object>();

    private BeanHome(Class<?> beanClass) {
        this.beanClass = beanClass;
    }

    static <T> T of(Class<T> homeInterface, Class<?> beanClass) {
        return proxy(homeInterface, new BeanHome(beanClass));
    }

    public Object invoke(Object home, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        if (!method.getName().equals("create")) {
            throw new UnsupportedOperationException(method.getName() + " is not supported by this host");
        }
        if (method.getParameterCount() > 0) {
            Object bean = newBean(method.getParameterTypes(), args);
            return proxy(
                method.getReturnType(),
                (object, call, callArgs) -> call(bean, call.getName(), call.getParameterTypes(), callArgs)
            );
        }
        // A stateless bean: each call takes an idle instance, or a new one, as a container's pool.
        return proxy(method.getReturnType(), (object, call, callArgs) -> {
            Object bean = this.idle.poll();
            if (bean == null) {
                bean = newBean(new Class<?>[0], null);
            }
            try {
                return call(bean, call.getName(), call.getParameterTypes(), callArgs);
            } finally {
                this.idle.add(bean);
            }
        });
    }

    private Object newBean(Class<?>[] types, Object[] args) throws Throwable {
        Object bean = this.beanClass.getConstructor().newInstance();
        call(bean, "setSessionContext", new Class<?>[] {SessionContext.class}, new Object[] {null});
        call(bean, "ejbCreate", types, args);
        return bean;
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    /**
     * Throws what the bean's method throws.
     */
    private static Object call(Object bean, String name, Class<?>[] types, Object[] args) throws Throwable {
        try {
            return bean.getClass().getMethod(name, types).invoke(bean, args);
        } catch (InvocationTargetException exception) {
            throw exception.getCause();
        }
    }
}
