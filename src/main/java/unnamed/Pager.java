/*
 * Computes paging values once in the constructor: the page size is raised to at least 1, the
 * requested page is clamped into range, and the start and end item indexes of that page are
 * derived.
 */
package unnamed;

/**
 * 根据输入的总纪录数、每页的纪录数和当前页面索引，计算出各种分页相关的属性。
 */
public final class Pager {

    private int itemCount = 0;
    private int pageSize = 0;
    private int pageIndex = -1;
    private int pageCount = 0;
    private int startIndex = 0;
    private int endIndex = -1;

    public Pager(LikePatternBuilder command, int itemCount, int pageSize, int pageIndex) {
        this.itemCount = itemCount;
        this.pageSize = pageSize;
        if (this.pageSize < 1) {
            this.pageSize = 1;
        }
        this.pageIndex = pageIndex;
        // Division rounded up: 23 items at 10 per page give 2, then 3 because 2 × 10 ≠ 23; zero
        // items give zero pages.
        this.pageCount = this.itemCount / this.pageSize;
        if (this.pageCount * this.pageSize != this.itemCount) {
            this.pageCount++;
        }
        if (this.pageIndex < 0 || this.pageCount <= 1) {
            this.pageIndex = 0;
        } else {
            if (this.pageIndex > this.pageCount - 1) {
                this.pageIndex = this.pageCount - 1;
            }
        }
        // With 23 items, 10 per page and requested page 5, the index clamps to 2, end becomes 23
        // because 30 is not below 23, and start becomes 20, so the end index is exclusive.
        if (this.pageIndex * this.pageSize + this.pageSize < this.itemCount) {
            this.endIndex = this.pageIndex * this.pageSize + this.pageSize;
        } else {
            this.endIndex = this.itemCount;
        }
        if (this.pageCount > 0) {
            this.startIndex = this.pageSize * this.pageIndex;
        }
    }

    /**
     * 返回总纪录数
     */
    public final int getItemCount() {
        return this.itemCount;
    }

    /**
     * 返回每页的纪录数
     */
    public final int getPageSize() {
        return this.pageSize;
    }

    /**
     * 返回当前页面索引，从 0 开始。
     * 由于有可能用户指定的页面索引大于实际的页数，因此要重新处理这个属性。
     *
     * @see #getPageCount
     */
    public final int getPageIndex() {
        return this.pageIndex;
    }

    /**
     * 返回总页数
     */
    public final int getPageCount() {
        return this.pageCount;
    }

    /**
     * 返回当前页的开始纪录索引
     */
    public final int getStartIndex() {
        return this.startIndex;
    }

    /**
     * 返回当前页的结束纪录索引
     */
    public final int getEndIndex() {
        return this.endIndex;
    }
}
