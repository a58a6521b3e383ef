/*
 * Plain holder that pairs one setting's key with its value for the list adapters.
 */
package com.htc.wavevr.settings;

// helper class for TypeAdapter.java
public class DBitem {

  public String key;
  public String Value;

  public DBitem() {};

  public DBitem(String key, String value) {
    this.key = key;
    this.Value = value;
  }
}
