girl 1
