CREATE TABLE group_stn_table AS
SELECT 'DEP' AS STN, 'TPE' AS STNCODE, 'Taipei' AS STNNAME, 'Asia' AS CONTINENT
UNION ALL SELECT 'DEP', 'KHH', 'Kaohsiung', 'Asia'
UNION ALL SELECT 'DEP', 'HKG', 'Hong Kong', 'Asia'
UNION ALL SELECT 'DEP', 'NRT', 'Tokyo Narita', 'Asia'
UNION ALL SELECT 'DEP', 'KIX', 'Osaka Kansai', 'Asia'
UNION ALL SELECT 'DEP', 'BKK', 'Bangkok', 'Asia'
UNION ALL SELECT 'DEP', 'SIN', 'Singapore', 'Asia'
UNION ALL SELECT 'DEP', 'LAX', 'Los Angeles', 'America'
UNION ALL SELECT 'DEP', 'SFO', 'San Francisco', 'America'
