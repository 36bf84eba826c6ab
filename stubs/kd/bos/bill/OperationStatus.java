// Stand-in for the host form platform (kd.bos): the status a bill opens in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
