package com.example;

/**
 * Идентификаторы ресурсов приложения
 */
public final class R {
    
    public static final class drawable {
        public static int ic_launcher_background = 2131165302;
        public static int ic_launcher_foreground = 2131165303;
        public static int ic_copy = 2131165304;
        
        private drawable() {}
    }
    
    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
        
        private mipmap() {}
    }
    
    public static final class string {
        public static int app_name = 2131623964;
        
        private string() {}
    }
    
    public static final class color {
        public static int purple_200 = 2131034199;
        public static int purple_500 = 2131034200;
        public static int purple_700 = 2131034201;
        public static int teal_200 = 2131034214;
        public static int teal_700 = 2131034215;
        public static int white = 2131034220;
        public static int black = 2131034145;
        
        private color() {}
    }
    
    public static final class style {
        public static int Theme_MyApplication = 2131689743;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131820544;
        public static int data_extraction_rules = 2131820545;
        public static int file_paths = 2131820546;

        private xml() {}
    }

    private R() {}
}
