// Stand-in for the host form platform (kd.bos): the operation column of a list.
package kd.bos.list.column;

public class ListOperationColumnDesc {
}
