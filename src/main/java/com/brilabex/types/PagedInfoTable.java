/*
 * An InfoTable that cuts its rows down to one page and remembers how many rows there were before.
 * It reports that count through getTotalRowCount and returns true from includeCount.
 */
package com.brilabex.types;

import com.brilabex.types.collections.ValueCollection;
import com.brilabex.types.collections.ValueCollectionList;

import java.util.Collections;
import java.util.List;

public final class PagedInfoTable extends InfoTable
{
    private static final int DEFAULT_PAGE_SIZE = 25;
    private Integer totalRowCount = null;

    @Override
    public boolean includeCount()
    {
        return true;
    }

    /**
     * Example: with 60 rows, limit 25 and skip 50, to = min(60, 75) = 60, so rows 50 to 59 are
     * kept; a skip of 60 or more leaves no rows. A null limit means 25 and a null skip means 0. A
     * second call pages the rows already paged and overwrites the total.
     */
    public void setPaging(Integer limit, Integer skip) {

        int pageSize = limit != null ? limit : DEFAULT_PAGE_SIZE;
        int skipCount = skip != null ? skip : 0;

        ValueCollectionList rows =  this.getRows();
        totalRowCount = rows.size();

        int to = Math.min(totalRowCount,skipCount + pageSize);
        List<ValueCollection> pagedRows = Collections.emptyList();
        if (skipCount < totalRowCount && totalRowCount >= to){
            pagedRows = rows.subList( skipCount, to);

        }
        ValueCollectionList pagedList = new ValueCollectionList();
        pagedList.addAll( pagedRows );

        this.setRows( pagedList );
    }

    @Override
    public Integer getTotalRowCount() {
        Integer count = this.totalRowCount ;
        // Falls back to InfoTable's count when neither setPaging nor setTotalRowCount has run.
        if (count == null) count = super.getTotalRowCount();
        return count;
    }

    public void setTotalRowCount (int count) {
        this.totalRowCount = count;
    }

}
