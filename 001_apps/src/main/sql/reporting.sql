-- The reporting database that the templates of src/templates read: the policy SCEs, the services and the
-- subscribers, and three days (1 to 3 March 2024, GMT) of hourly usage records. IP addresses are stored as
-- integers, times as seconds since the epoch. Load it into a database of its own, e.g. (MySQL or MariaDB):
--   mysql -u root -e "CREATE DATABASE IF NOT EXISTS apricot"
--   mysql -u root apricot < 001_apps/src/main/sql/reporting.sql
-- It drops and fills its tables again on each load.

DROP TABLE IF EXISTS usage_hourly;
DROP TABLE IF EXISTS subscribers;
DROP TABLE IF EXISTS services;
DROP TABLE IF EXISTS devices;

CREATE TABLE devices (
  ip INT NOT NULL PRIMARY KEY,
  name VARCHAR(32) NOT NULL
);

CREATE TABLE services (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(32) NOT NULL,
  parent_id INT NULL
);

CREATE TABLE subscribers (
  name VARCHAR(32) NOT NULL PRIMARY KEY,
  ip INT NOT NULL,
  device_ip INT NOT NULL
);

CREATE TABLE usage_hourly (
  time_sec INT NOT NULL,
  device_ip INT NOT NULL,
  subscriber VARCHAR(32) NOT NULL,
  service_id INT NOT NULL,
  upstream_bytes BIGINT NOT NULL,
  downstream_bytes BIGINT NOT NULL,
  sessions INT NOT NULL
);

-- 10.0.0.1 and 10.0.0.2
INSERT INTO devices VALUES (167772161, 'sce-east'), (167772162, 'sce-west');

-- Video is a part of Web
INSERT INTO services VALUES (1, 'Web', NULL), (2, 'Video', 1), (3, 'P2P', NULL);

-- 10.1.0.11 and 10.1.0.12 behind sce-east, 10.2.0.21 behind sce-west
INSERT INTO subscribers VALUES ('alice', 167837707, 167772161), ('bob', 167837708, 167772161),
  ('carol', 167903253, 167772162);

-- One record an hour for each subscriber and service (carol uses no P2P). The volume follows the hour of the
-- day (evenings 5, working hours 3, nights 1), grows from day to day and is weighted by subscriber and service;
-- upstream is a part of it that depends on the service.
INSERT INTO usage_hourly
SELECT 1709251200 + 3600 * hours.h, subscribers.device_ip, subscribers.name, weights.service_id,
  hours.level * (5 + hours.h DIV 24) * weights.subscriber_weight * weights.service_weight * 100000 DIV weights.up_part,
  hours.level * (5 + hours.h DIV 24) * weights.subscriber_weight * weights.service_weight * 100000,
  hours.level * weights.subscriber_weight
FROM (SELECT tens.d * 10 + ones.d AS h,
        1 + 2 * ((tens.d * 10 + ones.d) MOD 24 BETWEEN 8 AND 17) + 4 * ((tens.d * 10 + ones.d) MOD 24 BETWEEN 18 AND 22)
          AS level
      FROM (SELECT 0 AS d UNION ALL SELECT 1 UNION ALL SELECT 2 UNION ALL SELECT 3 UNION ALL SELECT 4 UNION ALL
              SELECT 5 UNION ALL SELECT 6 UNION ALL SELECT 7) tens,
           (SELECT 0 AS d UNION ALL SELECT 1 UNION ALL SELECT 2 UNION ALL SELECT 3 UNION ALL SELECT 4 UNION ALL
              SELECT 5 UNION ALL SELECT 6 UNION ALL SELECT 7 UNION ALL SELECT 8 UNION ALL SELECT 9) ones
      WHERE tens.d * 10 + ones.d < 72) hours,
     (SELECT 'alice' AS subscriber, 3 AS subscriber_weight, 1 AS service_id, 4 AS service_weight, 8 AS up_part
      UNION ALL SELECT 'alice', 3, 2, 6, 16 UNION ALL SELECT 'alice', 3, 3, 2, 2
      UNION ALL SELECT 'bob', 2, 1, 4, 8 UNION ALL SELECT 'bob', 2, 2, 6, 16 UNION ALL SELECT 'bob', 2, 3, 2, 2
      UNION ALL SELECT 'carol', 1, 1, 4, 8 UNION ALL SELECT 'carol', 1, 2, 6, 16) weights,
     subscribers
WHERE subscribers.name = weights.subscriber;
