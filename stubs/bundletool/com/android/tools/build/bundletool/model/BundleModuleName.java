// Stand-in for bundletool's model.BundleModuleName (a module's name in a bundle), kept here so that
// the real bundletool jar, whose ModuleSplitter has no SplittingDimension, stays off the class path.
package com.android.tools.build.bundletool.model;

public final class BundleModuleName {

  private final String name;

  private BundleModuleName(String name) {
    this.name = name;
  }

  public static BundleModuleName create(String name) {
    return new BundleModuleName(name);
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BundleModuleName && ((BundleModuleName) o).name.equals(name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }
}
