CREATE TABLE cimobile_branch_category (branch_id TEXT PRIMARY KEY, branch_name TEXT, branch_type INTEGER, branch_sort INTEGER)
