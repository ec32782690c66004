package de.evvenix.qds.service;

/**
 * The session of the company login (legacy XML requests); the same values as LoginInfo, kept
 * apart in the ServiceContext.
 */
public class LoginMultiInfo extends LoginInfo {
}
