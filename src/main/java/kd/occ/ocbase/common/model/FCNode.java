/*
 * Holds only a parent class ID, fixed at construction with no setter; a null parent is stored as
 * given.
 */
package kd.occ.ocbase.common.model;

/**
 * 分类树的节点，记录其父级分类ID，根节点为0
 */
public class FCNode {
    private final Long father;

    public FCNode(Long father) {
        this.father = father;
    }

    public Long getFather() {
        return father;
    }
}
