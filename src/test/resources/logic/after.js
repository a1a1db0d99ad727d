throw '一次最多导入3行'
