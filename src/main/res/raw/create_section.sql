CREATE TABLE IF NOT EXISTS SECTIONS (_id INTEGER PRIMARY KEY, title_it TEXT, title_en TEXT, description_it TEXT, description_en TEXT, copyright_it TEXT, copyright_en TEXT, poi_id INTEGER)
