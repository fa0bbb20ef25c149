package com.sunmi.rfid;

import android.os.RemoteException;

import com.sunmi.rfid.entity.DataParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the Sunmi reader SDK's command helper (the SDK only exists on the handheld): a
 * simulated reader with a field of tags. Each command is answered later, on one background worker
 * thread, to the ReaderCall registered at that time (dropped if none).
 */
public class ReaderHelper {

    private static final byte INVENTORY = (byte) 0x89;
    private static final byte SET_ACCESS_MATCH = (byte) 0x85;
    private static final byte CANCEL_ACCESS_MATCH = (byte) 0x86;
    private static final byte WRITE_TAG = (byte) 0x82;
    private static final byte SET_POWER = (byte) 0x76;

    private static final byte ERROR_NOT_CONNECTED = 1;
    private static final byte ERROR_PARAMETER = 2;
    private static final byte ERROR_NO_TAG = 3;
    private static final byte ERROR_PASSWORD = 4;

    /** How long one inventory round takes, so screens that loop on its answer don't spin. */
    private static final long ROUND_MILLIS = 20;

    private interface Answer {
        void to(ReaderCall call) throws RemoteException;
    }

    private interface Command {
        /** Runs on the worker, holding the helper's lock, while connected. */
        List<Answer> run();
    }

    private final RFIDManager manager;
    private volatile Thread workerThread;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "rfid-reader");
        thread.setDaemon(true);
        workerThread = thread;
        return thread;
    });

    // Guarded by this.
    private final List<String> field = new ArrayList<>();
    private String selectedEpc;
    private int outputPower = -1;
    private ReaderCall call;
    /** Bumped by reset so commands sent before it are dropped. */
    private int generation;

    ReaderHelper(RFIDManager manager) {
        this.manager = manager;
    }

    public synchronized void registerReaderCall(ReaderCall call) {
        this.call = call;
    }

    public synchronized void unregisterReaderCall() {
        call = null;
    }

    /** One round: onTag(0x89, 1, "tag_epc") per tag in the field, then onSuccess(0x89). */
    public void realTimeInventory(byte repeat) {
        enqueue(INVENTORY, ROUND_MILLIS, () -> {
            List<Answer> answers = new ArrayList<>();
            for (String epc : field) {
                DataParameter parameter = new DataParameter();
                parameter.putString("tag_epc", spaced(epc));
                answers.add(c -> c.onTag(INVENTORY, (byte) 1, parameter));
            }
            answers.addAll(success(INVENTORY));
            return answers;
        });
    }

    public void setOutputAllPower(byte power) {
        enqueue(SET_POWER, 0, () -> {
            outputPower = power;
            return success(SET_POWER);
        });
    }

    /** Selects the tag whose EPC is the first length bytes of epc, for writeTag. */
    public void setAccessEpcMatch(byte length, byte[] epc) {
        String wanted = epc == null || epc.length < (length & 0xFF) ? null : hex(epc, length & 0xFF);
        enqueue(SET_ACCESS_MATCH, 0, () -> {
            selectedEpc = null;
            if (wanted == null) {
                return failure(SET_ACCESS_MATCH, ERROR_PARAMETER, "EPC is shorter than its length");
            }
            if (!field.contains(wanted)) {
                return failure(SET_ACCESS_MATCH, ERROR_NO_TAG, "no tag " + wanted + " in the field");
            }
            selectedEpc = wanted;
            return success(SET_ACCESS_MATCH);
        });
    }

    public void cancelAccessEpcMatch() {
        enqueue(CANCEL_ACCESS_MATCH, 0, () -> {
            selectedEpc = null;
            return success(CANCEL_ACCESS_MATCH);
        });
    }

    /**
     * Only EPC writes are simulated: memBank 1 from word 2, wordCnt words of data become the
     * selected tag's whole new EPC. Every tag's access password is 00000000.
     */
    public void writeTag(byte[] password, byte memBank, byte wordAdd, byte wordCnt, byte[] data) {
        byte[] pass = password == null ? null : password.clone();
        byte[] bytes = data == null ? null : data.clone();
        int length = (wordCnt & 0xFF) * 2;
        enqueue(WRITE_TAG, 0, () -> {
            if (memBank != 1 || wordAdd != 2 || length == 0 || bytes == null || bytes.length < length) {
                return failure(WRITE_TAG, ERROR_PARAMETER,
                        "only EPC writes (bank 1, word 2, data for every word) are simulated");
            }
            if (selectedEpc == null) {
                return failure(WRITE_TAG, ERROR_NO_TAG, "no tag selected");
            }
            int index = field.indexOf(selectedEpc);
            if (index < 0) {
                return failure(WRITE_TAG, ERROR_NO_TAG, "selected tag " + selectedEpc + " is not in the field");
            }
            if (pass == null || pass.length != 4 || pass[0] != 0 || pass[1] != 0 || pass[2] != 0 || pass[3] != 0) {
                return failure(WRITE_TAG, ERROR_PASSWORD, "wrong access password");
            }
            field.set(index, hex(bytes, length));
            return success(WRITE_TAG);
        });
    }

    // Test-facing members.

    /** Places a tag in the field; spaces are allowed, case is ignored. The same EPC may be placed twice. */
    public synchronized void putTag(String epcHex) {
        field.add(normalize(epcHex));
    }

    /** The EPCs now in the field, upper-case hex without spaces. */
    public synchronized List<String> tags() {
        return Collections.unmodifiableList(new ArrayList<>(field));
    }

    /**
     * Clears the field, the selection, the registered call and the power, and drops answers to
     * commands sent before. Does not touch the connection.
     */
    public synchronized void reset() {
        field.clear();
        selectedEpc = null;
        outputPower = -1;
        call = null;
        generation++;
    }

    /** Blocks until every command sent so far has been answered (at most 10 s). */
    public void awaitIdle() {
        if (Thread.currentThread() == workerThread) {
            throw new IllegalStateException("awaitIdle called on the reader's worker thread");
        }
        try {
            worker.submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            throw new IllegalStateException("reader still busy after 10 s");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.util.concurrent.ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    private void enqueue(byte cmd, long delayMillis, Command command) {
        int sentIn;
        synchronized (this) {
            sentIn = generation;
        }
        manager.log(String.format("command 0x%02X", cmd & 0xFF));
        worker.execute(() -> {
            if (delayMillis > 0) {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    return;
                }
            }
            List<Answer> answers;
            ReaderCall target;
            synchronized (this) {
                if (sentIn != generation) {
                    return;
                }
                answers = manager.isConnected() ? command.run()
                        : failure(cmd, ERROR_NOT_CONNECTED, "reader not connected");
                target = call;
            }
            if (target == null) {
                return;
            }
            for (Answer answer : answers) {
                try {
                    answer.to(target);
                } catch (RemoteException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private List<Answer> success(byte cmd) {
        manager.log(String.format("0x%02X succeeded", cmd & 0xFF));
        return Collections.singletonList(c -> c.onSuccess(cmd, new DataParameter()));
    }

    private List<Answer> failure(byte cmd, byte error, String message) {
        manager.log(String.format("0x%02X failed: %s", cmd & 0xFF, message));
        return Collections.singletonList(c -> c.onFiled(cmd, error, message));
    }

    private static String normalize(String epcHex) {
        String epc = epcHex == null ? "" : epcHex.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        if (epc.isEmpty() || epc.length() % 2 != 0 || !epc.matches("[0-9A-F]+")) {
            throw new IllegalArgumentException("not an EPC in hex: " + epcHex);
        }
        return epc;
    }

    private static String hex(byte[] bytes, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return text.toString();
    }

    /** "E2000017" -> "E2 00 00 17". */
    private static String spaced(String epc) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < epc.length(); i += 2) {
            if (i > 0) {
                text.append(' ');
            }
            text.append(epc, i, i + 2);
        }
        return text.toString();
    }
}
