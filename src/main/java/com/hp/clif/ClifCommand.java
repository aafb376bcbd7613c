/*
 * Declares a command that runs with a CLIF session and returns an int exit code.
 */
package com.hp.clif;

public interface ClifCommand
{
	int execute(ClifSession session);
}
