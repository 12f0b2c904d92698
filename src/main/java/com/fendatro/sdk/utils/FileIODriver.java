/*
 * Holds a file name and optional content, built with the nested Builder and handed to FileIOUtils,
 * which reads only the name for read and delete and also the content for save. Both fields are
 * final once built.
 */
package com.fendatro.sdk.utils;

/**
 * A file in the app's files directory and, for a save, what goes in it.
 */
public class FileIODriver {
    private final String fileName;
    private final String fileContent;

    private FileIODriver(Builder builder) {
        fileName = builder.fileName;
        fileContent = builder.fileContent;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileContent() {
        return fileContent;
    }

    public static class Builder {
        private String fileName;
        private String fileContent;

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setFileContent(String fileContent) {
            this.fileContent = fileContent;
            return this;
        }

        /**
         * Fields that were not set stay null; build does not check them.
         */
        public FileIODriver build() {
            return new FileIODriver(this);
        }
    }
}
