/*
 * Holds the immutable settings of a module-splitting command: the bundle to read, the directory to
 * write to, the module names to process and the splitting dimensions to apply. All four values are
 * required. The nested Builder rejects null in each setter, and build() lists every property still
 * unset before throwing, so a built instance never has a null field. The getters return the stored
 * values, and equals, hashCode and toString all cover the same four fields in the same order.
 */
package com.android.tools.build.bundletool;

import com.android.tools.build.bundletool.model.BundleModuleName;
import com.android.tools.build.bundletool.splitters.ModuleSplitter;
import com.google.common.collect.ImmutableList;

import java.nio.file.Path;

final class AutoValue_SplitModuleCommand extends SplitModuleCommand {

  private final Path bundlePath;

  private final Path outputDirectory;

  private final ImmutableList<BundleModuleName> moduleNames;

  private final ImmutableList<ModuleSplitter.SplittingDimension> splittingDimensions;

  /**
   * Private, so only Builder.build() creates instances, and only after it has checked all four
   * values.
   */
  private AutoValue_SplitModuleCommand(
      Path bundlePath,
      Path outputDirectory,
      ImmutableList<BundleModuleName> moduleNames,
      ImmutableList<ModuleSplitter.SplittingDimension> splittingDimensions) {
    this.bundlePath = bundlePath;
    this.outputDirectory = outputDirectory;
    this.moduleNames = moduleNames;
    this.splittingDimensions = splittingDimensions;
  }

  @Override
  public Path getBundlePath() {
    return bundlePath;
  }

  @Override
  public Path getOutputDirectory() {
    return outputDirectory;
  }

  @Override
  public ImmutableList<BundleModuleName> getModuleNames() {
    return moduleNames;
  }

  @Override
  public ImmutableList<ModuleSplitter.SplittingDimension> getSplittingDimensions() {
    return splittingDimensions;
  }

  @Override
  public String toString() {
    return "SplitModuleCommand{"
        + "bundlePath=" + bundlePath + ", "
        + "outputDirectory=" + outputDirectory + ", "
        + "moduleNames=" + moduleNames + ", "
        + "splittingDimensions=" + splittingDimensions
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares by value against any SplitModuleCommand through its getters. Both lists must match
    // element by element and in order, so the same modules given in another order make the
    // commands unequal.
    if (o instanceof SplitModuleCommand) {
      SplitModuleCommand that = (SplitModuleCommand) o;
      return (this.bundlePath.equals(that.getBundlePath()))
           && (this.outputDirectory.equals(that.getOutputDirectory()))
           && (this.moduleNames.equals(that.getModuleNames()))
           && (this.splittingDimensions.equals(that.getSplittingDimensions()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in the next field's hash, in field order, with int
    // overflow wrapping. For hashes a, b, c, d this is ((((1000003 ^ a) * 1000003 ^ b) * 1000003 ^
    // c) * 1000003) ^ d.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= bundlePath.hashCode();
    h$ *= 1000003;
    h$ ^= outputDirectory.hashCode();
    h$ *= 1000003;
    h$ ^= moduleNames.hashCode();
    h$ *= 1000003;
    h$ ^= splittingDimensions.hashCode();
    return h$;
  }

  /**
   * Setters may be called in any order and called again to replace a value; each returns this for
   * chaining.
   */
  static final class Builder extends SplitModuleCommand.Builder {
    private Path bundlePath;
    private Path outputDirectory;
    private ImmutableList<BundleModuleName> moduleNames;
    private ImmutableList<ModuleSplitter.SplittingDimension> splittingDimensions;
    Builder() {
    }
    @Override
    public SplitModuleCommand.Builder setBundlePath(Path bundlePath) {
      if (bundlePath == null) {
        throw new NullPointerException("Null bundlePath");
      }
      this.bundlePath = bundlePath;
      return this;
    }
    @Override
    public SplitModuleCommand.Builder setOutputDirectory(Path outputDirectory) {
      if (outputDirectory == null) {
        throw new NullPointerException("Null outputDirectory");
      }
      this.outputDirectory = outputDirectory;
      return this;
    }
    @Override
    public SplitModuleCommand.Builder setModuleNames(ImmutableList<BundleModuleName> moduleNames) {
      if (moduleNames == null) {
        throw new NullPointerException("Null moduleNames");
      }
      this.moduleNames = moduleNames;
      return this;
    }
    @Override
    public SplitModuleCommand.Builder setSplittingDimensions(ImmutableList<ModuleSplitter.SplittingDimension> splittingDimensions) {
      if (splittingDimensions == null) {
        throw new NullPointerException("Null splittingDimensions");
      }
      this.splittingDimensions = splittingDimensions;
      return this;
    }
    @Override
    public SplitModuleCommand build() {
      // Every unset property is reported, not only the first: with only bundlePath set, the
      // message reads "Missing required properties: outputDirectory moduleNames
      // splittingDimensions". Empty lists count as set and pass this check.
      String missing = "";
      if (this.bundlePath == null) {
        missing += " bundlePath";
      }
      if (this.outputDirectory == null) {
        missing += " outputDirectory";
      }
      if (this.moduleNames == null) {
        missing += " moduleNames";
      }
      if (this.splittingDimensions == null) {
        missing += " splittingDimensions";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SplitModuleCommand(
          this.bundlePath,
          this.outputDirectory,
          this.moduleNames,
          this.splittingDimensions);
    }
  }

}
