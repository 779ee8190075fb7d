/*
 * One statistics record: a module id, an operation code and exactly ten extend strings that are
 * never null.
 */
package jy.sdk.gamesdk.entity;

/**
 * 一条统计数据：模块、操作码和最多10个扩展字段
 */
public class DataInfo {
    private int moduleId;
    private int optCode;
    private final String[] extend = new String[10];

    /**
     * @param extend 依次填入extend1, extend2...，未给出的为""
     */
    public DataInfo(int moduleId, int optCode, String... extend) {
        this.moduleId = moduleId;
        this.optCode = optCode;
        for (int i = 0; i < this.extend.length; i++) {
            // Null entries also become "", and arguments past the tenth are ignored; new
            // DataInfo(2, 4, "e", null) gives extend1 "e" and "" for extend2 to extend10.
            this.extend[i] = i < extend.length && extend[i] != null ? extend[i] : "";
        }
    }

    public int getModuleId() {
        return moduleId;
    }

    public int getOptCode() {
        return optCode;
    }

    /**
     * optCode is the only field that can change after construction.
     */
    public void setOptCode(int optCode) {
        this.optCode = optCode;
    }

    public String getExtend1() {
        return extend[0];
    }

    public String getExtend2() {
        return extend[1];
    }

    public String getExtend3() {
        return extend[2];
    }

    public String getExtend4() {
        return extend[3];
    }

    public String getExtend5() {
        return extend[4];
    }

    public String getExtend6() {
        return extend[5];
    }

    public String getExtend7() {
        return extend[6];
    }

    public String getExtend8() {
        return extend[7];
    }

    public String getExtend9() {
        return extend[8];
    }

    public String getExtend10() {
        return extend[9];
    }
}
