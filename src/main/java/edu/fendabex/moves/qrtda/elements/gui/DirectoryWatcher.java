package edu.fendabex.moves.qrtda.elements.gui;

/**
 * An element that watches a directory on its own thread.
 */
public interface DirectoryWatcher
{
    void beginDirectoryWatch(String directoryPath);

    void killLoop();
}
