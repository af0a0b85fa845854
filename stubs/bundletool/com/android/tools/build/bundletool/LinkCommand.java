// Stand-in for bundletool's LinkCommand (not in any served bundletool): the AutoValue parent of
// AutoValue_LinkCommand, with the getters and Builder setters that class implements.
package com.android.tools.build.bundletool;

import com.google.common.collect.ImmutableList;
import java.nio.file.Path;

public abstract class LinkCommand {

  public abstract Path getOutputPath();

  public abstract ImmutableList<Path> getSplitPaths();

  public static Builder builder() {
    return new AutoValue_LinkCommand.Builder();
  }

  public abstract static class Builder {
    public abstract Builder setOutputPath(Path outputPath);

    public abstract Builder setSplitPaths(ImmutableList<Path> splitPaths);

    public abstract LinkCommand build();
  }
}
