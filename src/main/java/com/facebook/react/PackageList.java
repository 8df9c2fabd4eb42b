package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;

/**
 * What React Native's autolinking generates for the app: the packages of the React Native
 * libraries that it is built with.
 */
public class PackageList {
  private final ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  public ArrayList<ReactPackage> getPackages() {
    ArrayList<ReactPackage> packages = new ArrayList<>();
    packages.add(new MainReactPackage());
    return packages;
  }
}
