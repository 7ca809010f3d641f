/*
 * Names the seven analysis dimensions of the production bad-handling report; getId gives the
 * string codes "1" to "7" used as its count type.
 */
package kd.qmc.qcqs.common.util;

/**
 * 生产不良处理报表分析维度
 */
public enum ManuBadAnalysisDimEnum {
    // 不良项目
    PROBLEMBADGROUP("1"),
    // 处理方式
    HANDMETHED("2"),
    // 责任单位班组
    OPRWORKCENTER("3"),
    // 物料
    MATERIAL("4"),
    // 生产车间
    PRODUCTWORKSHOP("5"),
    // 工序
    OPROPERATION("6"),
    // 责任车间
    OPRWORKSHOP("7");

    private final String id;

    ManuBadAnalysisDimEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
