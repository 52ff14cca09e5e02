package com.veltaria.mo.dto.musicbean;

/**
 * Play details of one song: its info and the file to play.
 */
public class SongDetailInfo {

    private SonginfoBean songinfo;
    private BitrateBean bitrate;

    public SonginfoBean getSonginfo() {
        return songinfo;
    }

    public BitrateBean getBitrate() {
        return bitrate;
    }

    public static class SonginfoBean {

        private String title;
        private String author;
        private String pic_premium;

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getPic_premium() {
            return pic_premium;
        }
    }

    public static class BitrateBean {

        private String file_link;

        public String getFile_link() {
            return file_link;
        }
    }
}
