/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.calnotec.shequtong.bean;

public class LoginInfoForQQ {

}
