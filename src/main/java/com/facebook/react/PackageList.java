/*
 * Supplies the React packages the app registers: only the main package, in a list built anew on
 * each call.
 */
package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;

/**
 * What React Native's autolinking generates for the app: the packages of the React Native
 * libraries that it is built with.
 */
public class PackageList {
  /**
   * The host passed in is neither stored nor used.
   */
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    ArrayList<ReactPackage> packages = new ArrayList<>();
    packages.add(new MainReactPackage());
    return packages;
  }
}
