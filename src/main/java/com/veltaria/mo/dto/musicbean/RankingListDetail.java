package com.veltaria.mo.dto.musicbean;

import java.util.List;

/**
 * A music billboard: its song list.
 */
public class RankingListDetail {

    private List<SongListBean> song_list;

    public List<SongListBean> getSong_list() {
        return song_list;
    }

    public static class SongListBean {

        private String song_id;
        private String title;

        public String getSong_id() {
            return song_id;
        }

        public String getTitle() {
            return title;
        }
    }
}
