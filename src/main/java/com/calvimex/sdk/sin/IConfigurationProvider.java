/*
 * Typed lookup of a stored setting by Parameter; the caller picks the type.
 */
package com.calvimex.sdk.sin;

public interface IConfigurationProvider {
  <T> T getConfigurationValue(Parameter parameter);
}
