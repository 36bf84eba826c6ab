package kd.tdc.talp.common.constants.entryexitpool;

/**
 * 人才池调入调出单常量。The implementing plug-ins use no shared constant, so it stays empty.
 */
public interface EntryExitPoolConstant {
}
