package com.qihoo.jiagu.download.base;

public abstract class BaseDownloadPolicy {
    protected static final int DEFAULT_LIMIT = 100;

    /**
     * Each base hook like this one ignores its argument and returns a fixed value (0, false or
     * empty string) unless a subclass overrides it.
     */
    protected int getStatus(String taskType) {
        return 0;
    }

    protected boolean isRecoverable(int loadableObject) {
        return false;
    }

    protected boolean isFatal(int loadableObject) {
        return false;
    }

    protected int getCode(int loadableObject) {
        return 0;
    }

    protected int getPriority(int loadableObject) {
        return 0;
    }

    protected String describe(int loadableObject) {
        return "";
    }

    /**
     * Continuing needs both checks: recoverable and not fatal. With the base defaults
     * isRecoverable is false, so this returns false.
     */
    protected boolean canContinue(int loadableObject) {
        boolean loadable = isRecoverable(loadableObject);
        return loadable && !isFatal(loadableObject);
    }

    /**
     * Recoverable is tested first, so a value that is both recoverable and fatal maps to 0; 1
     * means fatal only and 2 means neither, which is what the base defaults give.
     */
    protected int resolveResult(int loadableObject) {
        if (isRecoverable(loadableObject)) {
            return 0;
        } else if (isFatal(loadableObject)) {
            return 1;
        }
        return 2;
    }
}
