CREATE TABLE t_a (name VARCHAR, age INT, creator VARCHAR);
CREATE TABLE t_b (name VARCHAR, phone VARCHAR);
