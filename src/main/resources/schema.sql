CREATE TABLE IF NOT EXISTS isv_platform_info (
    id INT AUTO_INCREMENT PRIMARY KEY,
    isv_platform_name VARCHAR(64),
    isv_platform_app_id VARCHAR(64),
    isv_platform_appsecret VARCHAR(128),
    status INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS isv_company_info (
    id INT AUTO_INCREMENT PRIMARY KEY,
    isv_id INT,
    status INT,
    hospital_id VARCHAR(64) UNIQUE,
    hospital_name VARCHAR(128),
    company_name VARCHAR(128),
    company_code VARCHAR(64),
    company_code_type INT,
    legal_persona_name VARCHAR(64),
    legal_persona_wechat VARCHAR(64),
    component_phone VARCHAR(32)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS isv_apply_info (
    id INT AUTO_INCREMENT PRIMARY KEY,
    isv_company_id INT,
    isv_id INT,
    apply_result VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS applet (
    id INT AUTO_INCREMENT PRIMARY KEY,
    app_id VARCHAR(64),
    com_id INT
) DEFAULT CHARSET = utf8mb4;
