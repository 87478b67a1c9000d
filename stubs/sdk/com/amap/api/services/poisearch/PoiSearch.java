// Stand-in for the AMap search SDK POI search, answered from the local place list (see LocalPlaces).
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LocalPlaces;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PoiSearch {
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Searches names and addresses now, for the query's page as it stands (pages count from 0),
     * and delivers the page later on the main looper with code 0.
     */
    public void searchPOIAsyn() {
        Query asked = query.copy();
        // The query's category is never passed on, so this stub ignores it, unlike the AMap SDK,
        // which limits results to it.
        LocalPlaces.Found found = LocalPlaces.find(asked.getQueryString(), asked.getCity(), false);
        int size = asked.getPageSize();
        List<PoiItem> all = found.pois;
        int from = Math.min(asked.getPageNum() * size, all.size());
        ArrayList<PoiItem> page = new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
        final PoiResult result = new PoiResult(asked, page, found.suggestionCities, (all.size() + size - 1) / size);
        LocalPlaces.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, 0);
                }
            }
        });
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String ctgr, String city) {
            this.queryString = query;
            this.category = ctgr;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public void setPageSize(int size) {
            pageSize = size < 1 ? 20 : size;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageNum(int num) {
            pageNum = Math.max(num, 0);
        }

        public int getPageNum() {
            return pageNum;
        }

        Query copy() {
            Query q = new Query(queryString, category, city);
            q.pageSize = pageSize;
            q.pageNum = pageNum;
            return q;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Query)) {
                return false;
            }
            Query q = (Query) o;
            return Objects.equals(queryString, q.queryString) && Objects.equals(category, q.category)
                    && Objects.equals(city, q.city) && pageSize == q.pageSize && pageNum == q.pageNum;
        }

        @Override
        public int hashCode() {
            return Objects.hash(queryString, category, city, pageSize, pageNum);
        }
    }
}
