/*
 * Serializable holder of user profile fields, counters and a result flag.
 */
package com.elnelio.login;

import java.io.Serializable;

public class UserBean implements Serializable{
  public String name,ticket,sex,age,message,phone,email;
  public int id,downLoadNum;
  public boolean result;
}
