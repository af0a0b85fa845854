// Stand-in for bundletool's BuildModuleCommand (not in any served bundletool): the AutoValue parent
// of AutoValue_BuildModuleCommand, with the getters and Builder setters that class implements.
package com.android.tools.build.bundletool;

import java.nio.file.Path;
import java.util.Optional;

public abstract class BuildModuleCommand {

  public abstract Path getOutputPath();

  public abstract Optional<Path> getManifestPath();

  public abstract Optional<Path> getManifestDirPath();

  public abstract Optional<Path> getDexPath();

  public abstract Optional<Path> getDexDirPath();

  public abstract Optional<Path> getResourcesDirPath();

  public abstract Optional<Path> getAssetsDirPath();

  public abstract Optional<Path> getNativeDirPath();

  public static Builder builder() {
    return new AutoValue_BuildModuleCommand.Builder();
  }

  public abstract static class Builder {
    public abstract Builder setOutputPath(Path outputPath);

    public abstract Builder setManifestPath(Path manifestPath);

    public abstract Builder setManifestDirPath(Path manifestDirPath);

    public abstract Builder setDexPath(Path dexPath);

    public abstract Builder setDexDirPath(Path dexDirPath);

    public abstract Builder setResourcesDirPath(Path resourcesDirPath);

    public abstract Builder setAssetsDirPath(Path assetsDirPath);

    public abstract Builder setNativeDirPath(Path nativeDirPath);

    public abstract BuildModuleCommand build();
  }
}
