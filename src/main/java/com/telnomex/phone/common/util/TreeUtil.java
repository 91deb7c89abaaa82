/*
 * Turns a flat node list into a forest through caller-supplied callbacks. Nodes are first indexed
 * by id. Each node then becomes a root, is attached to the node whose id equals its parent id, or
 * is dropped when that parent is absent.
 */
package com.telnomex.phone.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeUtil {

    /**
     * 构建树型菜单
     * @param nodeList 节点列表
     * @param treeNodeFunc 的相关方法
     * @param includeDetached 是否在结果中包含孤立的节点(所有父节点都不在的节点)
     */
    public static <T, ID> List<T> setupTree(List<T> nodeList, TreeNodeFunc<ID, T> treeNodeFunc, boolean includeDetached) {
        // With duplicate ids only the last node is kept, and earlier ones vanish from the tree.
        Map<ID, T> idTMap = new HashMap<>();
        for (T t : nodeList) {
            idTMap.put(treeNodeFunc.getId(t), t);
        }
        List<T> rootList = new ArrayList<>();
        // Iterating the HashMap means root order does not follow input order.
        for (Map.Entry<ID, T> entry : idTMap.entrySet()) {
            ID pId = treeNodeFunc.getParentId(entry.getValue());
            if (treeNodeFunc.isRoot(pId)) {
                rootList.add(entry.getValue());
            } else {
                // Example: with A(id 1, parent 0), B(id 2, parent 1), C(id 3, parent 9) and
                // isRoot(0) true, B goes under A while C finds no parent.
                T pt = idTMap.get(pId);
                if (pt != null) {
                    // getChildren must return a mutable collection, because children are added to
                    // it in place.
                    treeNodeFunc.getChildren(pt).add(entry.getValue());
                    treeNodeFunc.setParent(entry.getValue(), pt);
                } else {
                    //如果父节点不存在，这个要看是否需要加进结果中
                    if (includeDetached) {
                        // In the example, C ends up beside A only here.
                        rootList.add(entry.getValue());
                    }
                }
            }
        }
        return rootList;
    }

    public interface TreeNodeFunc<ID, T> {
        boolean isRoot(ID pId);

        ID getParentId(T t);

        ID getId(T t);

        Collection<Object> getChildren(T t);

        void setParent(T t,Object p);
    }

    /**
     * 构建树型菜单
     * @param nodeList 节点列表
     * @param treeNodeFunc 的相关方法
     */
    public static <T, ID> List<T> setupTree(List<T> nodeList, TreeNodeFunc<ID, T> treeNodeFunc) {
        // Orphans such as C are left out by default.
        return setupTree(nodeList, treeNodeFunc, false);
    }
}
