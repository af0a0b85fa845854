// Stand-in for bundletool's splitters.ModuleSplitter, of which SplitModuleCommand uses only the
// nested SplittingDimension type (no served bundletool has it).
package com.android.tools.build.bundletool.splitters;

public final class ModuleSplitter {

  private ModuleSplitter() {}

  /** The dimensions a module is split by; SplitModuleCommand names none of them. */
  public enum SplittingDimension {}
}
