/*
 * Walks a directory tree depth first and hands each non-directory file that the Filter accepts to
 * the FileHandler, with its depth and root-relative path; directories never reach either callback
 * and are only descended into.
 */
import java.io.File;

public class DirExplorer {
    public interface Filter {
        boolean interested(int level, String path, File file);
    }

    public interface FileHandler {
        void handle(int level, String path, File file);
    }

    private Filter filter;
    private FileHandler fileHandler;

    public DirExplorer(Filter filter, FileHandler fileHandler) {
        this.filter = filter;
        this.fileHandler = fileHandler;
    }

    public void explore(File root) {
        explore(0, "", root);
    }

    // level is the depth below root, path the file's path relative to root
    private void explore(int level, String path, File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                // Each child path gets a leading slash, so a file directly under root arrives as
                // "/name" at level 1.
                explore(level + 1, path + "/" + child.getName(), child);
            }
        } else if (filter.interested(level, path, file)) {
            fileHandler.handle(level, path, file);
        }
    }
}
