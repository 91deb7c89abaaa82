/*
 * Entity pairing a type id with a string of function ids on top of the inherited BaseEntity
 * fields; toString prints its own fields and then the parent's text.
 */
package com.telnomex.phone.common.core.entity;

public class ModuleType extends BaseEntity {
    private Integer typeId;
    private String funcIds;

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public String getFuncIds() {
        return funcIds;
    }

    public void setFuncIds(String funcIds) {
        this.funcIds = funcIds;
    }

    @Override
    public String toString() {
        return "ModuleType{" +
                "typeId=" + typeId +
                ", funcIds='" + funcIds + '\'' +
                "} " + super.toString();
    }
}
