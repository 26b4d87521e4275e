/*
 * Value object that names a view by its id value together with its layout parentId. Equality and
 * hashing cover both fields, so it can key hash-based collections.
 */
package com.dalvivo.GOOSEE.framework.ioc;

/********
 * ViewField 注入信息，其中parentId是其View类型的字段所在的ContentView
 * <p>
 * 不同布局中的View可能使用同一个Id，仅凭value无法区分，
 * 所以由 value + parentId 共同确定一个View。
 ********/
public class ViewInjectInfo {

    public int parentId;

    public Object value;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ViewInjectInfo)) return false;

        ViewInjectInfo that = (ViewInjectInfo) o;

        if (parentId != that.parentId) return false;
        if (value == null) {
            return that.value == null;
        } else {
            return value.equals(that.value);
        }
    }

    @Override
    public int hashCode() {
        int result = value == null ? 0 : value.hashCode();
        // Two infos with value 5 but parentId 0 and 7 are unequal and hash differently.
        result = 31 * result + parentId;
        return result;
    }
}
