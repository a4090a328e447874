CREATE TABLE cimobile_news (news_id TEXT PRIMARY KEY, category_code TEXT, news_title TEXT, news_content TEXT, news_picture TEXT, news_link TEXT, news_link_url TEXT, start_time TEXT, expire_time TEXT)
