package com.hp.clif.server;

class ClifServiceBean$1 {}
