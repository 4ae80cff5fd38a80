// Stand-in for the PyTorch Android runtime: loads a model file (it must exist) into a Module.
package org.pytorch;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class LiteModuleLoader {
    private LiteModuleLoader() {
    }

    public static Module load(String modelPath) {
        try {
            return new Module(Files.readAllBytes(Paths.get(modelPath)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
