/*
 * An empty final class with no fields or methods.
 */
package com.elvedex.ycwb.androidpn;

public final class ServiceManager {

}
