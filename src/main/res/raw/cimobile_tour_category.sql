CREATE TABLE cimobile_tour_category (tour_id TEXT PRIMARY KEY, tour_code TEXT, tour_name TEXT, tour_photo TEXT, tour_icon TEXT, tour_sort INTEGER)
