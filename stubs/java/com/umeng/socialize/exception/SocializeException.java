// Stand-in for the Umeng social SDK's SocializeException (the stand-in never fails, so none is thrown).
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
