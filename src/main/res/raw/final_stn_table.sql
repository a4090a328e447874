CREATE TABLE final_stn_table AS
SELECT 'ARR' AS STN, 'TPE' AS STNCODE, 'Taipei' AS STNNAME, 'Asia' AS CONTINENT
UNION ALL SELECT 'ARR', 'KHH', 'Kaohsiung', 'Asia'
UNION ALL SELECT 'ARR', 'HKG', 'Hong Kong', 'Asia'
UNION ALL SELECT 'ARR', 'NRT', 'Tokyo Narita', 'Asia'
UNION ALL SELECT 'ARR', 'KIX', 'Osaka Kansai', 'Asia'
UNION ALL SELECT 'ARR', 'BKK', 'Bangkok', 'Asia'
UNION ALL SELECT 'ARR', 'SIN', 'Singapore', 'Asia'
UNION ALL SELECT 'ARR', 'LAX', 'Los Angeles', 'America'
UNION ALL SELECT 'ARR', 'SFO', 'San Francisco', 'America'
