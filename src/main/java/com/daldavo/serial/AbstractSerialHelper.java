package com.daldavo.serial;

/**
 * Empty base class that declares no members.
 */
public abstract class AbstractSerialHelper {}
