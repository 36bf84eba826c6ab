// Stand-in for the host form platform (kd.bos): the rows of a multi-basedata field, each holding its row under fbasedataid.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;
}
