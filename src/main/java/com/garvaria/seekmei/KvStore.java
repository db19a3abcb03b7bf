package com.garvaria.seekmei;

public final class KvStore {
    public KvStore() {
    }

    /**
     * Returns defaultValue when the key is invalid, missing or stored empty. The identity check
     * catches the case where getBytes hands back defaultBytes itself. Bytes are decoded with the
     * platform default charset.
     */
    public static String getString(String key, String defaultValue) {
        byte[] defaultBytes = new byte[0];

        if ((defaultValue != null) && ((defaultBytes = defaultValue.getBytes()) == null)) {
            defaultBytes = new byte[0];
        }

        byte[] value = KvStore.getBytes(key, defaultBytes);

        return ((value == null) || (value.length == 0) || (value == defaultBytes)) ? defaultValue : new String(value);
    }

    /**
     * Each key is a file under setting/kv. Slashes are trimmed at both ends, so "/a/b/" reads
     * "a/b". A key that trims to empty returns defaultValue.
     */
    public static byte[] getBytes(String key, byte[] defaultValue) {
        if ((key == null)
            || ((key = StringUtils.stripLeading(key, "/")) == null)
            || ((key = StringUtils.stripTrailing(key, "/")) == null)
            || (key.length() == 0)) {
            return defaultValue;
        }

        String path = FileUtils.resolvePath("setting/kv") + "/" + key;
        byte[] ret = FileUtils.readBytes(path);
        return ((ret == null) ? defaultValue : ret);
    }

    /**
     * 返回 true 表示写入时发生了异常
     */
    public static boolean putBytes(String key, byte[] value) {
        if ((key == null)
            || ((key = StringUtils.stripLeading(key, "/")) == null)
            || ((key = StringUtils.stripTrailing(key, "/")) == null)
            || (key.length() == 0)) {
            // A key that trims to empty writes nothing and returns false.
            return false;
        }

        String path = FileUtils.resolvePath("setting/kv") + "/" + key;
        return (FileUtils.writeBytes(path, value) != null);
    }
}
