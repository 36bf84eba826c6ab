// Stand-in for the host form platform (kd.bos): one row's message of an operation.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}
