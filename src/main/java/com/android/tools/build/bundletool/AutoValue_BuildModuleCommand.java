/*
 * Holds the immutable settings of a module-building command: one required output path and seven
 * optional input locations for the manifest, dex code, resources, assets and native files.
 * Instances come only from the nested Builder, whose build() rejects a missing output path, so no
 * field of a built object is ever null. The getters return the stored values, and equals, hashCode
 * and toString all read the same eight fields, so equal objects hash alike.
 */
package com.android.tools.build.bundletool;

import java.nio.file.Path;
import java.util.Optional;

final class AutoValue_BuildModuleCommand extends BuildModuleCommand {

  /**
   * Required; build() refuses to create an instance while it is null, so equals and hashCode
   * dereference it without a check.
   */
  private final Path outputPath;

  /**
   * Each optional location is Optional.empty() unless its Builder setter was called, so the field
   * itself is never null. The manifest and dex code each have both a file path and a directory
   * path, and this class does not check whether both of a pair are set.
   */
  private final Optional<Path> manifestPath;

  private final Optional<Path> manifestDirPath;

  private final Optional<Path> dexPath;

  private final Optional<Path> dexDirPath;

  private final Optional<Path> resourcesDirPath;

  private final Optional<Path> assetsDirPath;

  private final Optional<Path> nativeDirPath;

  /**
   * Private, so only Builder.build() constructs instances; the arguments are stored unchecked, and
   * build() is what enforces the non-null rule.
   */
  private AutoValue_BuildModuleCommand(
      Path outputPath,
      Optional<Path> manifestPath,
      Optional<Path> manifestDirPath,
      Optional<Path> dexPath,
      Optional<Path> dexDirPath,
      Optional<Path> resourcesDirPath,
      Optional<Path> assetsDirPath,
      Optional<Path> nativeDirPath) {
    this.outputPath = outputPath;
    this.manifestPath = manifestPath;
    this.manifestDirPath = manifestDirPath;
    this.dexPath = dexPath;
    this.dexDirPath = dexDirPath;
    this.resourcesDirPath = resourcesDirPath;
    this.assetsDirPath = assetsDirPath;
    this.nativeDirPath = nativeDirPath;
  }

  @Override
  public Path getOutputPath() {
    return outputPath;
  }

  @Override
  public Optional<Path> getManifestPath() {
    return manifestPath;
  }

  @Override
  public Optional<Path> getManifestDirPath() {
    return manifestDirPath;
  }

  @Override
  public Optional<Path> getDexPath() {
    return dexPath;
  }

  @Override
  public Optional<Path> getDexDirPath() {
    return dexDirPath;
  }

  @Override
  public Optional<Path> getResourcesDirPath() {
    return resourcesDirPath;
  }

  @Override
  public Optional<Path> getAssetsDirPath() {
    return assetsDirPath;
  }

  @Override
  public Optional<Path> getNativeDirPath() {
    return nativeDirPath;
  }

  /**
   * Optional fields print through Optional.toString, so an unset one shows as Optional.empty and a
   * set one as Optional[path].
   */
  @Override
  public String toString() {
    return "BuildModuleCommand{"
        + "outputPath=" + outputPath + ", "
        + "manifestPath=" + manifestPath + ", "
        + "manifestDirPath=" + manifestDirPath + ", "
        + "dexPath=" + dexPath + ", "
        + "dexDirPath=" + dexDirPath + ", "
        + "resourcesDirPath=" + resourcesDirPath + ", "
        + "assetsDirPath=" + assetsDirPath + ", "
        + "nativeDirPath=" + nativeDirPath
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    // The identity shortcut skips all eight field comparisons when an object is compared with
    // itself.
    if (o == this) {
      return true;
    }
    // Compares against any BuildModuleCommand through its getters, not only this class, so another
    // implementation holding equal values counts as equal; null fails the instanceof test and
    // returns false.
    if (o instanceof BuildModuleCommand) {
      BuildModuleCommand that = (BuildModuleCommand) o;
      return (this.outputPath.equals(that.getOutputPath()))
           && (this.manifestPath.equals(that.getManifestPath()))
           && (this.manifestDirPath.equals(that.getManifestDirPath()))
           && (this.dexPath.equals(that.getDexPath()))
           && (this.dexDirPath.equals(that.getDexDirPath()))
           && (this.resourcesDirPath.equals(that.getResourcesDirPath()))
           && (this.assetsDirPath.equals(that.getAssetsDirPath()))
           && (this.nativeDirPath.equals(that.getNativeDirPath()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Fields are folded in declaration order: multiply by 1000003, then XOR the next field's hash,
    // with int overflow wrapping. For two fields with hashes a and b this gives ((1000003 ^ a) *
    // 1000003) ^ b. An empty Optional hashes to 0, and reordering the fields changes every hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= outputPath.hashCode();
    h$ *= 1000003;
    h$ ^= manifestPath.hashCode();
    h$ *= 1000003;
    h$ ^= manifestDirPath.hashCode();
    h$ *= 1000003;
    h$ ^= dexPath.hashCode();
    h$ *= 1000003;
    h$ ^= dexDirPath.hashCode();
    h$ *= 1000003;
    h$ ^= resourcesDirPath.hashCode();
    h$ *= 1000003;
    h$ ^= assetsDirPath.hashCode();
    h$ *= 1000003;
    h$ ^= nativeDirPath.hashCode();
    return h$;
  }

  /**
   * Collects values one setter call at a time; setters may be called in any order and repeated,
   * the last value winning, and each returns this for chaining.
   */
  static final class Builder extends BuildModuleCommand.Builder {
    private Path outputPath;
    /**
     * Optional properties start empty, so calling build() without their setters yields
     * Optional.empty() rather than null.
     */
    private Optional<Path> manifestPath = Optional.empty();
    private Optional<Path> manifestDirPath = Optional.empty();
    private Optional<Path> dexPath = Optional.empty();
    private Optional<Path> dexDirPath = Optional.empty();
    private Optional<Path> resourcesDirPath = Optional.empty();
    private Optional<Path> assetsDirPath = Optional.empty();
    private Optional<Path> nativeDirPath = Optional.empty();
    Builder() {
    }
    @Override
    public BuildModuleCommand.Builder setOutputPath(Path outputPath) {
      // Null is rejected at set time with a NullPointerException instead of being left for build()
      // to find.
      if (outputPath == null) {
        throw new NullPointerException("Null outputPath");
      }
      this.outputPath = outputPath;
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setManifestPath(Path manifestPath) {
      if (manifestPath == null) {
        throw new NullPointerException("Null manifestPath");
      }
      // The setter takes a plain Path and wraps it, so callers never pass an Optional. Passing
      // null throws instead of clearing a value set earlier.
      this.manifestPath = Optional.of(manifestPath);
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setManifestDirPath(Path manifestDirPath) {
      if (manifestDirPath == null) {
        throw new NullPointerException("Null manifestDirPath");
      }
      this.manifestDirPath = Optional.of(manifestDirPath);
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setDexPath(Path dexPath) {
      if (dexPath == null) {
        throw new NullPointerException("Null dexPath");
      }
      this.dexPath = Optional.of(dexPath);
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setDexDirPath(Path dexDirPath) {
      if (dexDirPath == null) {
        throw new NullPointerException("Null dexDirPath");
      }
      this.dexDirPath = Optional.of(dexDirPath);
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setResourcesDirPath(Path resourcesDirPath) {
      if (resourcesDirPath == null) {
        throw new NullPointerException("Null resourcesDirPath");
      }
      this.resourcesDirPath = Optional.of(resourcesDirPath);
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setAssetsDirPath(Path assetsDirPath) {
      if (assetsDirPath == null) {
        throw new NullPointerException("Null assetsDirPath");
      }
      this.assetsDirPath = Optional.of(assetsDirPath);
      return this;
    }
    @Override
    public BuildModuleCommand.Builder setNativeDirPath(Path nativeDirPath) {
      if (nativeDirPath == null) {
        throw new NullPointerException("Null nativeDirPath");
      }
      this.nativeDirPath = Optional.of(nativeDirPath);
      return this;
    }
    @Override
    public BuildModuleCommand build() {
      // Names of missing required properties are appended here, each with a leading space. Only
      // outputPath is required, so leaving it unset yields "Missing required properties:
      // outputPath".
      String missing = "";
      if (this.outputPath == null) {
        missing += " outputPath";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BuildModuleCommand(
          this.outputPath,
          this.manifestPath,
          this.manifestDirPath,
          this.dexPath,
          this.dexDirPath,
          this.resourcesDirPath,
          this.assetsDirPath,
          this.nativeDirPath);
    }
  }

}
