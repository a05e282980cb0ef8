-- Stands in for the app's server: its database schema and seed (H2).
CREATE TABLE employee(employee_id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR UNIQUE, password VARCHAR,
  designation VARCHAR, access_type_id INT, mobile VARCHAR, email VARCHAR, address VARCHAR);
CREATE TABLE location(location_id INT AUTO_INCREMENT PRIMARY KEY, employee_id INT, latitude DOUBLE,
  longitude DOUBLE, date_time TIMESTAMP);
CREATE TABLE plan(plan_id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR, amount DOUBLE);
CREATE TABLE chit_group(group_id INT AUTO_INCREMENT PRIMARY KEY, plan_id INT, name VARCHAR, date_of_creation DATE,
  no_of_member INT, duration INT, commission DOUBLE, per_day_collection DOUBLE, archived INT DEFAULT 0);
CREATE TABLE customer(customer_id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR, mobile VARCHAR, email_id VARCHAR,
  address VARCHAR);
CREATE TABLE member(member_id INT AUTO_INCREMENT PRIMARY KEY, customer_id INT, group_id INT, mode_of_payment VARCHAR);
CREATE TABLE auction(auction_id INT AUTO_INCREMENT PRIMARY KEY, group_id INT, installment INT, auction_date DATE,
  customer_id INT NULL, auction_amount DOUBLE NULL);
CREATE TABLE collection(collection_id INT AUTO_INCREMENT PRIMARY KEY, customer_id INT, group_id INT, employee_id INT,
  installment INT, amount DOUBLE, pay_date DATE, pay_type INT, number VARCHAR, realisation_date DATE);
INSERT INTO employee(name, password, designation, access_type_id, mobile, email, address) VALUES
  ('admin', 'admin', 'Administrator', 1, '9000000001', 'admin@example.com', 'Office'),
  ('agent', 'agent', 'Collection Agent', 2, '9000000002', 'agent@example.com', 'Office');
INSERT INTO plan(name, amount) VALUES ('1 Lakh Plan', 100000), ('2 Lakh Plan', 200000);
