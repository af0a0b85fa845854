/*
 * Holds the immutable settings of a link command: a required output path and a required list of
 * split paths. The nested Builder rejects nulls in its setters, and build() refuses to construct
 * while either value is unset. As a result, equals, hashCode and toString read both fields without
 * null checks.
 */
package com.android.tools.build.bundletool;

import com.google.common.collect.ImmutableList;

import java.nio.file.Path;

final class AutoValue_LinkCommand extends LinkCommand {

  private final Path outputPath;

  private final ImmutableList<Path> splitPaths;

  private AutoValue_LinkCommand(
      Path outputPath,
      ImmutableList<Path> splitPaths) {
    this.outputPath = outputPath;
    this.splitPaths = splitPaths;
  }

  @Override
  public Path getOutputPath() {
    return outputPath;
  }

  @Override
  public ImmutableList<Path> getSplitPaths() {
    return splitPaths;
  }

  @Override
  public String toString() {
    return "LinkCommand{"
        + "outputPath=" + outputPath + ", "
        + "splitPaths=" + splitPaths
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LinkCommand with an equal output path and a list equal element by element, in order,
    // counts as equal, whatever its class.
    if (o instanceof LinkCommand) {
      LinkCommand that = (LinkCommand) o;
      return (this.outputPath.equals(that.getOutputPath()))
           && (this.splitPaths.equals(that.getSplitPaths()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Computes ((1000003 ^ hash(outputPath)) * 1000003) ^ hash(splitPaths), wrapping on int
    // overflow, so swapping the field order would change the result.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= outputPath.hashCode();
    h$ *= 1000003;
    h$ ^= splitPaths.hashCode();
    return h$;
  }

  static final class Builder extends LinkCommand.Builder {
    private Path outputPath;
    private ImmutableList<Path> splitPaths;
    Builder() {
    }
    @Override
    public LinkCommand.Builder setOutputPath(Path outputPath) {
      if (outputPath == null) {
        throw new NullPointerException("Null outputPath");
      }
      this.outputPath = outputPath;
      return this;
    }
    @Override
    public LinkCommand.Builder setSplitPaths(ImmutableList<Path> splitPaths) {
      if (splitPaths == null) {
        throw new NullPointerException("Null splitPaths");
      }
      this.splitPaths = splitPaths;
      return this;
    }
    @Override
    public LinkCommand build() {
      // Both properties are required, so leaving both unset gives "Missing required properties:
      // outputPath splitPaths"; an empty list still counts as set.
      String missing = "";
      if (this.outputPath == null) {
        missing += " outputPath";
      }
      if (this.splitPaths == null) {
        missing += " splitPaths";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_LinkCommand(
          this.outputPath,
          this.splitPaths);
    }
  }

}
