package cn.ralvitor.ecalendar.common;

import android.content.Context;

import cn.ralvitor.ecalendar.tools.locked.LockPatternView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * The notebook's gesture lock. The pattern is kept as the SHA-1 of its cells (one byte each,
 * row * 3 + column) in a private file; the lock is on while that file holds a hash.
 */
public class LockPatternUtils {
    private static final String LOCK_FILE = "gesture.key";
    private final File lockFile;

    public LockPatternUtils(Context context) {
        lockFile = new File(context.getFilesDir(), LOCK_FILE);
    }

    /** Whether a gesture password is set, so locked content must be unlocked first. */
    public boolean isLockEnabled() {
        return lockFile.length() > 0;
    }

    /** Removes the stored pattern, which turns the lock off. */
    public void resetLock() {
        lockFile.delete();
    }

    /** False when the pattern could not be written; the lock is then off. */
    public boolean saveLockPattern(List<LockPatternView.Cell> pattern) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(lockFile);
            out.write(patternToHash(pattern));
        } catch (IOException e) {
            e.printStackTrace();
            lockFile.delete();
            return false;
        } finally {
            close(out);
        }
        return true;
    }

    /** True when the drawn pattern matches the stored one. */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        if (!isLockEnabled()) {
            return false;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(lockFile);
            byte[] stored = new byte[(int) lockFile.length()];
            int read = in.read(stored);
            return read == stored.length && Arrays.equals(stored, patternToHash(pattern));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
        }
    }

    private static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            bytes[i] = (byte) (cell.row * 3 + cell.column);
        }
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            return bytes;
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
