-- The three SQLite files the app's db managers copy from assets and open, standing in for the
-- backend's area and category data, which can't be had. They hold the same rows as the seed of
-- the backend stand-in (stubs/server/com/evdazo/huilin/yiye/stub/Store.java):
--   area2.sqlite            province, city                (DBAreaManager)
--   business_zone.sqlite    district, business_zone       (DBBusinessZoneManager; the default
--                           city 海口市 00117001, as getdistrictlist answers for it)
--   partner_category.sqlite partner_category              (DBPartnerCategoryManager)
--
-- Rebuild, from the repository root:
--   sqlite3 src/main/assets/area2.sqlite < stubs/server/assets.sql

ATTACH DATABASE 'src/main/assets/business_zone.sqlite' AS bz;
ATTACH DATABASE 'src/main/assets/partner_category.sqlite' AS pc;

-- area2.sqlite

DROP TABLE IF EXISTS main.province;
CREATE TABLE main.province (
  auto_id INTEGER PRIMARY KEY,
  province_code TEXT,
  province_full_pin TEXT,
  province_short_pin TEXT,
  province_name TEXT,
  province_name_en TEXT,
  capital_code TEXT,
  country_code TEXT,
  sort_num INTEGER,
  status INTEGER
);
INSERT INTO main.province (province_code, province_full_pin, province_short_pin, province_name, province_name_en, capital_code, country_code, sort_num, status) VALUES
  ('00117', 'hainan', 'hn', '海南省', 'Hainan', '00117001', '001', 1, 1),
  ('00119', 'guangdong', 'gd', '广东省', 'Guangdong', '00119001', '001', 2, 1);

DROP TABLE IF EXISTS main.city;
CREATE TABLE main.city (
  auto_id INTEGER PRIMARY KEY,
  city_code TEXT,
  city_name TEXT,
  city_name_en TEXT,
  province_code TEXT,
  city_full_pin TEXT,
  city_short_pin TEXT,
  tel_area_code TEXT,
  post_code TEXT,
  sort_num INTEGER,
  status INTEGER
);
INSERT INTO main.city (city_code, city_name, city_name_en, province_code, city_full_pin, city_short_pin, tel_area_code, post_code, sort_num, status) VALUES
  ('00117001', '海口市', 'Haikou', '00117', 'haikou', 'hk', '0898', '570000', 1, 1),
  ('00117002', '三亚市', 'Sanya', '00117', 'sanya', 'sy', '0898', '572000', 2, 1),
  ('00119001', '广州市', 'Guangzhou', '00119', 'guangzhou', 'gz', '020', '510000', 1, 1),
  ('00119003', '深圳市', 'Shenzhen', '00119', 'shenzhen', 'sz', '0755', '518000', 2, 1);

-- business_zone.sqlite

DROP TABLE IF EXISTS bz.district;
CREATE TABLE bz.district (
  auto_id INTEGER PRIMARY KEY,
  code TEXT,
  parent_id TEXT,
  sort_number INTEGER,
  name TEXT
);
INSERT INTO bz.district (code, parent_id, sort_number, name) VALUES
  ('00117001001', '00117001', 1, '龙华区'),
  ('00117001002', '00117001', 2, '美兰区'),
  ('00117001003', '00117001', 3, '秀英区'),
  ('00117001004', '00117001', 4, '琼山区');

DROP TABLE IF EXISTS bz.business_zone;
CREATE TABLE bz.business_zone (
  auto_id INTEGER PRIMARY KEY,
  code TEXT,
  name TEXT,
  parent_id TEXT,
  sort_number INTEGER,
  baidu_longitude REAL,
  baidu_latitude REAL,
  radius REAL
);
INSERT INTO bz.business_zone (code, name, parent_id, sort_number, baidu_longitude, baidu_latitude, radius) VALUES
  ('0011700100101', '国贸', '00117001001', 1, 110.3180, 20.0230, 1500.0),
  ('0011700100102', '海秀路', '00117001001', 2, 110.3380, 20.0280, 1500.0),
  ('0011700100201', '海甸岛', '00117001002', 3, 110.3390, 20.0560, 1500.0),
  ('0011700100202', '日月广场', '00117001002', 4, 110.3560, 20.0290, 1500.0),
  ('0011700100301', '西海岸', '00117001003', 5, 110.2460, 20.0240, 1500.0),
  ('0011700100401', '府城', '00117001004', 6, 110.3490, 19.9980, 1500.0);

-- partner_category.sqlite

DROP TABLE IF EXISTS pc.partner_category;
CREATE TABLE pc.partner_category (
  auto_id INTEGER PRIMARY KEY,
  id INTEGER,
  parent_id INTEGER,
  order_number INTEGER,
  name TEXT
);
INSERT INTO pc.partner_category (id, parent_id, order_number, name) VALUES
  (1, 0, 1, '美食'),
  (2, 0, 2, '休闲娱乐'),
  (3, 0, 3, '美容美发'),
  (4, 0, 4, '生活服务'),
  (5, 0, 5, '旅游'),
  (6, 0, 6, '购物'),
  (11, 1, 1, '海鲜'),
  (12, 1, 2, '西餐'),
  (13, 1, 3, '甜品饮品'),
  (31, 2, 1, 'KTV'),
  (22, 2, 2, '足疗按摩'),
  (140, 3, 1, '洗剪吹'),
  (62, 3, 2, '美发'),
  (144, 3, 5, '美甲'),
  (41, 4, 1, '摄影写真'),
  (65, 4, 2, '酒店'),
  (51, 5, 1, '周边游'),
  (61, 6, 1, '美发用品');

VACUUM main;
VACUUM bz;
VACUUM pc;
