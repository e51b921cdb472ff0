-- Stand-in for the IM gateway's own database, which belongs to the gateway and can't be had here:
-- its API tables as SMSHelper.synchronData reads and writes them, for apiCode 1 (config.properties:
-- apiCodes). Run it on an H2 database in its default mode; see README.
CREATE TABLE IF NOT EXISTS api_mt_1 (
    SM_ID BIGINT,
    MOBILES VARCHAR(4000),
    CONTENT VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS api_mo_1 (
    AUTO_SN INT AUTO_INCREMENT PRIMARY KEY,
    SM_ID BIGINT,
    MOBILE VARCHAR(50),
    CONTENT VARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS api_rpt_1 (
    AUTO_SN INT AUTO_INCREMENT PRIMARY KEY,
    SM_ID BIGINT,
    RPT_CODE INT,
    RPT_DESC VARCHAR(255)
);
