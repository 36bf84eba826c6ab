package kd.tdc.talp.common.constants.recommend;

/**
 * 人才推荐常量。The implementing plug-in uses no shared constant, so it stays empty.
 */
public interface RecommendConstants {
}
