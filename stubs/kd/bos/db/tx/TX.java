// Stand-in for the host form platform (kd.bos): a transaction over the in-memory store (a snapshot, restored on rollback).
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }
}
